/*
 * Computes n! as a running long product; any n below 2 yields 1.
 */
package helper;

/**
 * 排列组合用的阶乘
 */
public class Combinatorics {

    /**
     * n!（0! = 1）；long 最多容得下 20!
     */
    public static long factorial(int n) {
        long result = 1;
        for (int i = 2; i <= n; i++) {
            result *= i;
        }
        return result;
    }
}
