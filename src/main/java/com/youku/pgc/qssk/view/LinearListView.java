/*
 * Declares an empty public class with no fields or methods.
 */
package com.youku.pgc.qssk.view;

public class LinearListView {}
