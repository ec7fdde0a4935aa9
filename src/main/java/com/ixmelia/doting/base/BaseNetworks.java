/*
 * Declares one abstract action taking any number of strings, returning a string.
 */
package com.ixmelia.doting.base;

public abstract class BaseNetworks {
    public abstract String myAction(String... params);//String... 表示参数可能是一或多个不定

}
