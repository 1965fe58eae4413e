package com.obmerel.wootap.event;

/**
 * The get-code countdown has ended.
 */
public class CodeTimeFinish {
}
