/*
 * Plain data holder for a message type's id, name and input time.
 */
package com.pelrador.model;

public class MessageType {
	public String id;
	public String name;
    public String inputtime;
}
