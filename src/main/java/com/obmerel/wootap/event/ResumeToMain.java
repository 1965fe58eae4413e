package com.obmerel.wootap.event;

/**
 * Sent when a dialog over MainActivity closed after saving; MainActivity hides the keyboard.
 */
public class ResumeToMain {
}
