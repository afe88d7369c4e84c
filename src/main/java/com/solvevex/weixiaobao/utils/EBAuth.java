/*
 * Declares an empty EBAuth class with no fields or methods.
 */
package com.solvevex.weixiaobao.utils;

public class EBAuth {
}
