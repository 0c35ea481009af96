/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jallaren.antivirus.protection;

class ProtectionPlaceholder {
}
