/*
 * Stores ints in a backing array that doubles when full, with size counting the slots in use.
 * getInt, toArrayInt, toString and the inner IteratorInt read only the first size slots. The
 * iterator reads the list's live array and size, so values added while iterating are also walked.
 */
package common.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.NoSuchElementException;

/** A growable list of int values kept without boxing, with an iterator of ints. */
public class MultiTypeList implements Serializable
{
    private int[] values;
    private int size;

    public MultiTypeList()
    {
        this(10);
    }

    public MultiTypeList(int capacity)
    {
        // At least 1 so that doubling in addInt always grows the array. A capacity of 0 would
        // double to 0.
        values = new int[Math.max(capacity, 1)];
    }

    public void addInt(int value)
    {
        if (size == values.length)
        {
            // Doubling keeps appends cheap: starting from 10, the 11th add grows the array to 20.
            values = Arrays.copyOf(values, values.length * 2);
        }
        values[size++] = value;
    }

    public int getInt(int index)
    {
        if (index < 0 || index >= size)
        {
            // Checked against size, not the array length, so spare slots past the last value are
            // never returned.
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return values[index];
    }

    public int size()
    {
        return size;
    }

    /** The values as an array, as long as the list. */
    public int[] toArrayInt()
    {
        return Arrays.copyOf(values, size);
    }

    public IteratorInt iteratorInt()
    {
        return new IteratorInt();
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size; i++)
        {
            sb.append(i == 0 ? "" : ", ").append(values[i]);
        }
        return sb.append(']').toString();
    }

    /** Walks the list's values in order. */
    public class IteratorInt
    {
        private int next;

        public boolean hasNext()
        {
            return next < size;
        }

        public int next()
        {
            if (next >= size)
            {
                throw new NoSuchElementException();
            }
            return values[next++];
        }
    }
}
