/*
 * Convenience front end to the inherited write(severity, module, message, reference, write,
 * sendEmail): each overload fixes the severity, substitutes an empty reference when none is given,
 * and folds any exception into the message text via stack2string. The write and sendEmail flags
 * pass through unchanged.
 */
package com.fenvidor.pro.transNet;

import com.fenvidor.pro.transNet.parsers.ConfigData;

import java.awt.TextArea;
import java.io.FileNotFoundException;

/**
 * Severity levels passed to write(): 0 = info, 1 = warning, 2 = error.
 */
public class Logger extends LoggerImpl
{

    /**
     * Both arguments go straight to the superclass, which is also where any FileNotFoundException
     * comes from.
     */
    public Logger( TextArea formOut, ConfigData conf ) throws FileNotFoundException
    {
        super( formOut, conf );
    }

    public void printBreakLineToForm()
    {
        // The empty line comes first, so the separator from the inherited logLineBreak field is
        // set off from earlier output.
        printlnToForm( "" );
        printlnToForm( this.logLineBreak );
    }

    public void writeInfo( String module, String message, boolean write, boolean sendEmail )
    {
        // Overloads without a reference pass "" in its place.
        write( 0, module, message, "", write, sendEmail );
    }

    public void writeInfo( String module, String message,
            String reference, boolean write, boolean sendEmail )
    {
        write( 0, module, message, reference, write, sendEmail );
    }

    public void writeWarning( String module, String message, boolean write, boolean sendEmail )
    {
        write( 1, module, message, "", write, sendEmail );
    }

    public void writeWarning( String module, String message, Exception exception, boolean write, boolean sendEmail )
    {
        // The message and the stack text are joined by a newline, so "Timeout" becomes "Timeout\n"
        // followed by the trace.
        write( 1, module, message + "\n" + stack2string( exception ), "", write, sendEmail );
    }

    public void writeWarning( String module, String message,
            String reference, boolean write, boolean sendEmail )
    {
        write( 1, module, message, reference, write, sendEmail );
    }

    public void writeWarning( String module, String message,
            String reference, Exception exception, boolean write, boolean sendEmail )
    {
        write( 1, module, message + "\n"
                + stack2string( exception ), reference, write, sendEmail );
    }

    public void writeError( String module, Exception exception, boolean write, boolean sendEmail )
    {
        // With no message, the logged text is the stack text alone.
        write( 2, module, stack2string( exception ), "", write, sendEmail );
    }

    public void writeError( String module, String message,
            String reference, boolean write, boolean sendEmail )
    {
        write( 2, module, message, reference, write, sendEmail );
    }

    public void writeError( String module, String message,
            String reference, Exception exception, boolean write, boolean sendEmail )
    {
        write( 2, module, message + "\n"
                + stack2string( exception ), reference, write, sendEmail );
    }

}
