// Stands in for SQLCipher's net.sqlcipher.SQLException (named in "throws" clauses only).
package net.sqlcipher;

public class SQLException extends RuntimeException {
}
