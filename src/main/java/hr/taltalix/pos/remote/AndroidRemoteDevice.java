/*
 * Empty implementation of RemoteDevice with no members.
 */
package hr.taltalix.pos.remote;

public class AndroidRemoteDevice implements RemoteDevice {
}
