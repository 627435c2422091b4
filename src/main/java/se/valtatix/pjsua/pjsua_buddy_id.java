/*
 * Holds a native address as a typed JNA pointer, either passed in or left unset.
 */
package se.valtatix.pjsua;

import com.sun.jna.Pointer;


/**
 * Buddy ID
 */
public class pjsua_buddy_id extends com.sun.jna.PointerType
{
    public pjsua_buddy_id(Pointer address)
    {
        super(address);
    }

    public pjsua_buddy_id()
    {
        super();
    }
};
