package com.obmerel.wootap.event;

/**
 * The current how-to-use step is done; StudyToUseActivity shows the next.
 */
public class SwitchToNextStep {
}
