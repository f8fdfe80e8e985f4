/*
 * Single callback that receives an integer initialization result.
 */
package com.tordavia.basekit.ad;

public interface IInitListener {
    void initResult(int result);
}
