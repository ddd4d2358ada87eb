/*
 * Checks HashCodeBuilder by feeding values through append and comparing getHashCode results. Equal
 * sequences must match, while a changed value or order must differ. Arrays, null, booleans and
 * doubles must hash the same as their elements or primitive equivalents.
 */
package com.ralrobex.spaceplus.util.hash;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashCodeBuilderTest {

    /**
     * Each vararg goes through append as an Object, so an array boxed into one argument reaches
     * the Object overload; the last two array checks depend on that.
     */
    private static int hash(Object... parts) {
        HashCodeBuilder b = new HashCodeBuilder();
        for (Object p : parts) b.append(p);
        return b.getHashCode();
    }

    @Test
    public void equalInputsHashEqualDifferingInputsDifferArraysFlattenToElements() {
        assertEquals(hash("a", 5, 2L), hash("a", 5, 2L));
        assertNotEquals(hash("a", 5), hash("a", 6));
        assertNotEquals(hash("a", "b"), hash("b", "a"));
        // The builder starts at 17 and multiplies by 37 before adding each part, so one int 5
        // gives 629 + 5 = 634.
        assertEquals(17 * 37 + 5, new HashCodeBuilder().append(5).getHashCode());
        // an array hashes as its elements appended in order, also when passed as Object
        int elements = new HashCodeBuilder().append(1).append(2).getHashCode();
        assertEquals(elements, new HashCodeBuilder().append(new int[]{1, 2}).getHashCode());
        assertEquals(elements, hash((Object) new int[]{1, 2}));
        assertEquals(hash("x", "y"), hash((Object) new Object[]{"x", "y"}));
        // null contributes 0; true contributes 0 and false 1
        assertEquals(new HashCodeBuilder().append(0).getHashCode(), new HashCodeBuilder().append((int[]) null).getHashCode());
        // false adds 1 to 629, giving 630; true would leave 629.
        assertEquals(17 * 37 + 1, new HashCodeBuilder().append(false).getHashCode());
        // A double hashes the same as appending its raw long bit pattern.
        assertEquals(new HashCodeBuilder().append(0.5d).getHashCode(),
                new HashCodeBuilder().append(Double.doubleToLongBits(0.5d)).getHashCode());
    }
}
