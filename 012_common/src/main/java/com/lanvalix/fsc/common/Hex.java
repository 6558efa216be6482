/*
 * Makes the commons util Hex class available under this package without adding any members of its
 * own.
 */
package com.lanvalix.fsc.common;

public class Hex extends com.lanvalix.fsc.commons.util.Hex {
}
