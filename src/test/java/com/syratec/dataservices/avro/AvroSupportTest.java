/*
 * Checks binary round trips through the generic and specific support classes, using the same
 * person fixtures as the converter tests. It also checks conversion between specific and generic
 * records and the failure on bad input. Each test compares whole records with equals, so any field
 * lost or changed on the way fails the test.
 */
package com.syratec.dataservices.avro;

import static com.syratec.dataservices.avro.AvroJsonConverterTest.genericPerson;
import static com.syratec.dataservices.avro.AvroJsonConverterTest.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.example.people.Person;

class AvroSupportTest {
    private final GenericAvroSupport generic = new GenericAvroSupport(Person.getClassSchema());
    private final SpecificAvroSupport<Person> specific = new SpecificAvroSupport<>(Person.getClassSchema());

    @Test
    void genericRecordRoundTripsThroughBinary() throws IOException {
        assertEquals(genericPerson(), generic.deserialize(generic.serialize(genericPerson())));
    }

    @Test
    void specificRecordRoundTripsThroughBinaryAndTheGenericSide() throws IOException {
        assertEquals(person(), specific.deserialize(specific.serialize(person())));
        // toGenericRecord reads the specific side's bytes on the generic side; fromGenericRecord goes back.
        assertEquals(genericPerson(), specific.toGenericRecord(person()));
        assertEquals(person(), specific.fromGenericRecord(genericPerson()));
    }

    @Test
    void deserializeOfEmptyOrTruncatedBytesThrowsIOException() throws IOException {
        byte[] bytes = specific.serialize(person());
        // Dropping the final byte leaves the record incomplete, so reading must run out of input
        // partway through.
        byte[] truncated = Arrays.copyOf(bytes, bytes.length - 1);
        // The empty array runs out before the first field. Both readers must report either case as
        // an IOException.
        for (byte[] bad : new byte[][] {new byte[0], truncated}) {
            assertThrows(IOException.class, () -> generic.deserialize(bad));
            assertThrows(IOException.class, () -> specific.deserialize(bad));
        }
    }
}
