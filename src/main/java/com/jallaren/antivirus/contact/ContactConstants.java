/*
 * Holds one shared constant, lookupKey, typed as Object.
 */
package com.jallaren.antivirus.contact;

public class ContactConstants
{

    public ContactConstants()
    {
    }

    public static final Object lookupKey = "324234";

}
