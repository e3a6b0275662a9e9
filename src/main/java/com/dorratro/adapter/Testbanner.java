/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorratro.adapter;

public class Testbanner{
}
