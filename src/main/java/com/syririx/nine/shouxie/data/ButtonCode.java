/*
 * Declares a public class with no fields or methods.
 */
package com.syririx.nine.shouxie.data;

public class ButtonCode {

}
