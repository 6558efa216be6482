/*
 * Four kinds of input field: text, multiline text, drop-down and checkbox.
 */
package com.lanvalix.fsc.ws.servlet.impl;

public enum InputType
{
    TEXT,
    MULTILINE,
    DROPDOWN,
    CHECKBOX
}
