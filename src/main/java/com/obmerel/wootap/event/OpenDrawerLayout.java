package com.obmerel.wootap.event;

/**
 * Asks MainActivity to open its drawer.
 */
public class OpenDrawerLayout {
}
