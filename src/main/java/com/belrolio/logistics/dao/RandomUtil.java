/*
 * Hands out ids as pseudo-random longs, possibly negative, from one shared Random.
 */
package com.belrolio.logistics.dao;

import java.util.Random;

public class RandomUtil {

    private static Random random = new Random();
    public static long nextId() {
        return random.nextLong();
    }
}
