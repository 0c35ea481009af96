/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.jallaren.antivirus.protection;

class ProtectionStub {
}
