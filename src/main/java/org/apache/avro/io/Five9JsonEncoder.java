package org.apache.avro.io;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.avro.Schema;
import org.apache.avro.io.parsing.Symbol;

/**
 * Avro's {@link JsonEncoder}, with a choice of how a non-null union branch is labelled: by its full
 * type name (Avro's own form), by its name without the namespace, or not at all (the branch's value
 * alone). A null branch is plain {@code null} in every form. It lives in this package to reach
 * JsonEncoder's package-private constructor and parser.
 */
public class Five9JsonEncoder extends JsonEncoder {
    private boolean shortNamespace = false;

    public Five9JsonEncoder(Schema schema, OutputStream out, boolean pretty) throws IOException {
        super(schema, out, pretty);
    }

    /** Labels a union branch with its full type name, e.g. {"com.example.Address": {...}}. */
    public void setFullNamespace() {
        setIncludeNamespace(true);
        shortNamespace = false;
    }

    /** Labels a union branch with its type name without the namespace, e.g. {"Address": {...}}. */
    public void setShortNamespace() {
        setIncludeNamespace(true);
        shortNamespace = true;
    }

    /** Writes a union branch's value with no label around it. */
    public void setNoNamespace() {
        setIncludeNamespace(false);
        shortNamespace = false;
    }

    @Override
    public void writeIndex(int unionIndex) throws IOException {
        if (shortNamespace) {
            // Below the union terminal lies the branches' alternative, whose labels are full names.
            // This encoder's grammar is its own, so its label can be shortened in place before
            // JsonEncoder writes it.
            parser.advance(Symbol.UNION);
            Symbol.Alternative branches = (Symbol.Alternative) parser.topSymbol();
            String label = branches.labels[unionIndex];
            branches.labels[unionIndex] = label.substring(label.lastIndexOf('.') + 1);
            parser.pushSymbol(Symbol.UNION);
        }
        super.writeIndex(unionIndex);
    }
}
