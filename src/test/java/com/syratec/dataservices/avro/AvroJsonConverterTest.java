/*
 * Checks that the four Avro-to-JSON converters turn the same person, built once as a specific
 * record and once as a generic record, into the expected JSON text. The expected strings show
 * three ways of labelling a union branch: by full type name, by name without namespace, or not at
 * all. Further tests cover turning on pretty printing after construction and passing a null
 * namespace choice.
 */
package com.syratec.dataservices.avro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.junit.jupiter.api.Test;

import com.example.people.Address;
import com.example.people.Person;
import com.syratec.dataservices.avro.AvroJsonConverter.NamespaceInclusion;

class AvroJsonConverterTest {
    /**
     * Compact Avro JSON wraps each union field in an object keyed by its branch's type name, so
     * nick becomes {"string":"Annie"} and nested is keyed by Address's full name.
     */
    private static final String FULL_JSON =
            "{\"name\":\"Ann\",\"nick\":{\"string\":\"Annie\"},\"nested\":{\"com.example.people.Address\":{\"city\":\"Oslo\"}}}";
    /**
     * Holds one expected string per NamespaceInclusion constant; the labelling test looks up every
     * constant, so a constant missing here yields null and fails that test.
     */
    private static final Map<NamespaceInclusion, String> FORMS = new EnumMap<>(NamespaceInclusion.class);
    static {
        FORMS.put(NamespaceInclusion.FULL, FULL_JSON);
        // The short form leaves "string" as it is, since a primitive type name has no namespace to
        // strip.
        FORMS.put(NamespaceInclusion.SHORT,
                "{\"name\":\"Ann\",\"nick\":{\"string\":\"Annie\"},\"nested\":{\"Address\":{\"city\":\"Oslo\"}}}");
        // With no labels each union value stands alone, which also removes one object level around
        // nested.
        FORMS.put(NamespaceInclusion.NONE, "{\"name\":\"Ann\",\"nick\":\"Annie\",\"nested\":{\"city\":\"Oslo\"}}");
    }

    /**
     * Holds the same data as genericPerson, built through the generated builders, so both sides
     * must produce identical output.
     */
    static Person person() {
        return Person.newBuilder().setName("Ann").setNick("Annie")
                .setNested(Address.newBuilder().setCity("Oslo").build()).build();
    }

    /**
     * The union fields get plain values with no branch index, so the writer has to pick the branch
     * from the value's type.
     */
    static GenericRecord genericPerson() {
        GenericRecord address = new GenericData.Record(Address.getClassSchema());
        address.put("city", "Oslo");
        GenericRecord person = new GenericData.Record(Person.getClassSchema());
        person.put("name", "Ann");
        person.put("nick", "Annie");
        person.put("nested", address);
        return person;
    }

    @Test
    void genericConverterWritesAvroJson() throws IOException {
        assertEquals(FULL_JSON, new GenericAvroJsonConverter(Person.getClassSchema()).convert(genericPerson()));
    }

    @Test
    void specificConverterWritesAvroJson() throws IOException {
        assertEquals(FULL_JSON, new SpecificAvroJsonConverter<Person>(Person.getClassSchema()).convert(person()));
    }

    @Test
    void five9ConvertersLabelUnionBranchesPerNamespaceInclusion() throws IOException {
        // Checks both the generic and the specific converter for each constant, and the message
        // says which one failed.
        for (NamespaceInclusion inclusion : NamespaceInclusion.values()) {
            assertEquals(FORMS.get(inclusion),
                    new Five9GenericAvroJsonConverter(Person.getClassSchema(), false, inclusion).convert(genericPerson()),
                    "generic " + inclusion);
            assertEquals(FORMS.get(inclusion),
                    new Five9SpecificAvroJsonConverter<Person>(Person.getClassSchema(), inclusion).convert(person()),
                    "specific " + inclusion);
        }
    }

    @Test
    void prettyChangedAfterConstructionTakesEffectOnNextConversion() throws IOException {
        GenericAvroJsonConverter generic = new GenericAvroJsonConverter(Person.getClassSchema());
        SpecificAvroJsonConverter<Person> specific = new SpecificAvroJsonConverter<>(Person.getClassSchema());
        Five9GenericAvroJsonConverter five9Generic =
                new Five9GenericAvroJsonConverter(Person.getClassSchema(), false, NamespaceInclusion.FULL);
        Five9SpecificAvroJsonConverter<Person> five9Specific =
                new Five9SpecificAvroJsonConverter<>(Person.getClassSchema(), NamespaceInclusion.FULL);

        // Pretty printing is switched on only after each converter exists, which shows the setting
        // is read at conversion time.
        generic.pretty(true);
        specific.pretty(true);
        five9Generic.pretty(true);
        five9Specific.pretty(true);
        for (String pretty : new String[] {generic.convert(genericPerson()), specific.convert(person()),
                five9Generic.convert(genericPerson()), five9Specific.convert(person())}) {
            assertNotEquals(FULL_JSON, pretty);
            // Removing all whitespace must give back the compact form; this holds only because
            // none of the field values contains whitespace.
            assertEquals(FULL_JSON, pretty.replaceAll("\\s", ""));
        }
    }

    @Test
    void nullNamespaceInclusionThrowsAtConvert() {
        // Construction with a null inclusion succeeds; the failure is expected only once convert
        // runs.
        Five9GenericAvroJsonConverter generic = new Five9GenericAvroJsonConverter(Person.getClassSchema(), false, null);
        Five9SpecificAvroJsonConverter<Person> specific =
                new Five9SpecificAvroJsonConverter<>(Person.getClassSchema(), true, null);
        assertThrows(NullPointerException.class, () -> generic.convert(genericPerson()));
        assertThrows(NullPointerException.class, () -> specific.convert(person()));
    }
}
