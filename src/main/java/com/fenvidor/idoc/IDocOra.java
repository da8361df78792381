/*
 * Holds a database connection, an account code, a format code and an input file, all set once by
 * the constructor, and declares no methods that read them.
 */
package com.fenvidor.idoc;

import java.io.File;
import java.sql.Connection;

public class IDocOra {
    private Connection connection;
    private int accountCode;
    private String fmtCode;
    private File inFile;

    public IDocOra(Connection connection, int accountCode, String fmtCode, File inFile) {
        this.connection = connection;
        this.accountCode = accountCode;
        this.fmtCode = fmtCode;
        this.inFile = inFile;
    }
}
