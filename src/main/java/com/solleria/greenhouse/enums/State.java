/*
 * Three-way state values with integer codes: 0 off, 1 on, 2 intermediate.
 */
package com.solleria.greenhouse.enums;

public enum State {
    OFF(0), ON(1), INTERMEDIATE(2);
    private final int stateId;
    private State(int stateId){this.stateId=stateId;}
    public int getState(){return this.stateId;}
}
