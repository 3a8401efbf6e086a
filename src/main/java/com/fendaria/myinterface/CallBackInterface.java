/*
 * Lifecycle callback contract: CallBack gets one of the START..DESTROY codes (0 to 4) plus an
 * arbitrary parameter.
 */
package com.fendaria.myinterface;

/***视图生命周期接口
 * **/
public interface CallBackInterface
{
    public static final int RESUME = 1;
    public static final int PAUSE = 2;
    public static final int STOP = 3;
    public static final int DESTROY = 4;
    public static final int START = 0;
    
    void CallBack(int state,Object param);
}
