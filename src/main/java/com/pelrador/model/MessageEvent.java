/*
 * Carries an integer message id, which is set only through the constructor.
 */
package com.pelrador.model;

public class MessageEvent {
    public int messageId;
    public MessageEvent(int  number){
        this.messageId = number ;
    }

}
