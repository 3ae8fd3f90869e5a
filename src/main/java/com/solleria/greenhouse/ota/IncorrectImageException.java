/*
 * Package-private checked exception for an update image that is rejected; the no-argument form
 * uses the class name as its message.
 */
package com.solleria.greenhouse.ota;

class IncorrectImageException extends Exception
{
    private static final long serialVersionUID = 1L;

    public IncorrectImageException()
    {
        super("IncorrectImageException");
    }

    public IncorrectImageException(String message)
    {
        super(message);
    }

}
