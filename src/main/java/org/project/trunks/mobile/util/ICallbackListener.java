/*
 * Callback contract with one method that takes any number of untyped arguments.
 */
package org.project.trunks.mobile.util;

public interface ICallbackListener
{
	public void callback(Object...parameters);
}
