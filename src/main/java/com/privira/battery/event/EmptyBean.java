/*
 * An empty class; an instance conveys nothing beyond its type.
 */
package com.privira.battery.event;

public class EmptyBean {
}
