/*
 * Declares an empty result type with no fields or methods.
 */
package com.belvaren.pay;

public class PayResultInfo {
}
