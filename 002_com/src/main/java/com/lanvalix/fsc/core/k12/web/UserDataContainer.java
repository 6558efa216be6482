package com.lanvalix.fsc.core.k12.web;

/**
 * The session data of the user who runs a tool.
 */
public class UserDataContainer {
}
