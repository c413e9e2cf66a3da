// Stand-in for the maker's com.obdelio.util library, which cannot be had: only the members that
// this project calls. Each method returns a new array of the same component type.
package com.obdelio.util;

import java.util.Arrays;

public final class ArrayUtil
{
private ArrayUtil()
{}

public static <T> T[]
removeAt(T[] array, int index)
{
    T[] newArray = Arrays.copyOf(array, array.length - 1);
    System.arraycopy(array, index + 1, newArray, index, array.length - index - 1);
    return newArray;
}

public static <T> T[]
append(T[] array, T item)
{
    T[] newArray = Arrays.copyOf(array, array.length + 1);
    newArray[array.length] = item;
    return newArray;
}

public static <T> T[]
trimToSize(T[] array, int size)
{
    return Arrays.copyOf(array, size);
}

}
