/*
 * Counts visits in static state: addOne increments a counter and copies it into minCount, while
 * reset restarts both; both methods lock on the class.
 */
package com.jalmetia.visit.constant;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class VisitConstant {
    private static AtomicLong atomicLong = new AtomicLong(0);
    public static long preMin = 0;
    public static long minCount = 0;
    public static HashMap<String,Object> visitHashMap=new HashMap<>();

    public static synchronized void reset(){
        // Swapping in a new counter means the next addOne returns 1.
        atomicLong = new AtomicLong(0);
        minCount = 0;
    }
    public static synchronized long addOne(){
        minCount = atomicLong.incrementAndGet();
        return minCount;
    }
}
