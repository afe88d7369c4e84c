/*
 * Defines an empty base type whose only member is a no-argument constructor.
 */
package com.solvevex.weixiaobao.entity;

public class BaseEvent {

    public  BaseEvent(){
    }
}
