package hr.taltalix.pos.remote;

/**
 * Tagging interface za POS Remote Server.
 */
public interface PosRemoteServer {
}
