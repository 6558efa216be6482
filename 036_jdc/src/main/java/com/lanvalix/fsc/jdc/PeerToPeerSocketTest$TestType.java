/*
 * Test commands; the sender writes each constant's ordinal as an int.
 */
package com.lanvalix.fsc.jdc;

enum TestType {
   UPLOAD,
   BYTE_ARRAY;
}
