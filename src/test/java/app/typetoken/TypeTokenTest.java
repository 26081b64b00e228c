/*
 * Checks that a token built from a field's generic type List<String> reports List as its raw type,
 * equals a token from another field of the same declared type with the same hash code, and differs
 * from a token of the bare List class.
 */
package app.typetoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.List;

public class TypeTokenTest {
    List<String> first;
    List<String> second;

    @Test
    public void parameterizedTypeKeepsRawTypeAndEquality() throws Exception {
        // getGenericType keeps the String type argument that getType would erase, so the token
        // receives a parameterized type rather than a plain class.
        TypeToken a = TypeToken.fromType(getClass().getDeclaredField("first").getGenericType());
        TypeToken b = TypeToken.fromType(getClass().getDeclaredField("second").getGenericType());

        assertEquals(List.class, a.getRawType());
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(TypeToken.fromClass(List.class), a);
    }
}
