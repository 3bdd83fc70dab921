/*
 * Declares an empty class with no fields or methods.
 */
package com.torvebex.diankan.view;

public class PowerImageView {}
