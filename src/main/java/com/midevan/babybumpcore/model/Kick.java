/*
 * Plain record of one kick, tied to its session through kickSessionId.
 */
package com.midevan.babybumpcore.model;

public class Kick
{
	public int id                     = 0;
	public int kickSessionId          = 0;
	public long kickTime              = 0;
	public int kickSessionTime        = 0;
}
