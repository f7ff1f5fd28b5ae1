/*
 * Byte-array helpers that strip a given byte value or pad an array to a fixed length, with
 * ArrayPosition choosing the front end, the back end, or every occurrence. Both methods build and
 * return a new array and never write into the source.
 */
package com.lannoro.foundation.utils;

import java.util.ArrayList;

@SuppressWarnings("unused")
public final class ArrayX {

    /**
     * 删除数组中指定位置的字节
     */
    public static byte[] removeSpecificByte(final byte[] source, byte specifiedByte, ArrayPosition position)
            throws Exception{

        // Trims a leading run of specifiedByte (FRONT), trims a trailing run (BACK), or removes
        // every occurrence (ANYWHERE); e.g. {0,0,5,0} with byte 0 gives {5,0}, {0,0,5} and {5}.
        byte[] _return = null;
        int length = source.length;
        // Stays -1 when no byte differs from specifiedByte.
        int index = -1;

        if (position.equals(ArrayPosition.FRONT)) {
            for (int i = 0; i < length; i++) {
                if (source[i] != specifiedByte) {
                    index = i;
                    break;
                }
            }
            // every byte matched: nothing is left
            if (index == -1) {
                index = length;
            }
            _return = new byte[length - index];
            System.arraycopy(source, index, _return, 0, _return.length);
            return _return;
        }

        if (position.equals(ArrayPosition.BACK)) {
            for (int i = length - 1; i >= 0; i--) {
                if (source[i] != specifiedByte) {
                    index = i;
                    break;
                }
            }
            // If every byte matched, index is still -1, so the result has length 0.
            _return = new byte[index + 1];
            System.arraycopy(source, 0, _return, 0, _return.length);
            return _return;
        }

        if (position.equals(ArrayPosition.ANYWHERE)) {
            // Survivors go into a boxed list because the result length is unknown until the scan
            // ends.
            ArrayList<Byte> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                if (source[i] != specifiedByte) {
                    list.add(source[i]);
                }
            }
            _return = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                _return[i] = list.get(i);
            }
            return _return;
        }

        // Reached only when position matched none of the three branches.
        throw new Exception("Vendor Exception:ArrayPosition arguments error!");
    }

    /**
     * 指定长度填充数组
     */
    public static byte[] fillupArray(final byte[] source, byte filler,int count,ArrayPosition position)
            throws Exception{

        // The result always has exactly count bytes, so count must be at least source.length; e.g.
        // {1,2} with filler 0 and count 4 gives {1,2,0,0} for BACK and {0,0,1,2} for FRONT.
        byte[] _return = new byte[count];
        if (position == ArrayPosition.BACK) {
            System.arraycopy(source, 0, _return, 0, source.length);
            for (int i = source.length; i < count; i++) {
                _return[i] = filler;
            }
            return _return;
        }else if (position == ArrayPosition.FRONT) {
            System.arraycopy(source, 0, _return, count - source.length, source.length);
            for (int i = 0; i < count - source.length; i++) {
                _return[i] = filler;
            }
            return _return;
        }else {
            // ANYWHERE is rejected here because padding needs a definite end.
            throw new Exception("argument error");
        }
    }

    /**
     * Chooses which part of an array an operation affects; only removeSpecificByte accepts
     * ANYWHERE.
     */
    public enum ArrayPosition
    {
        /**
         * 数组前部
         */
        FRONT,
        /**
         * 数组后部
         */
        BACK,
        /**
         * 数组任意位置
         */
        ANYWHERE
    }
}
