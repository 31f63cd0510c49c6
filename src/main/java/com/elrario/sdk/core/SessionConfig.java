package com.elrario.sdk.core;

//
// The server configuration: the recognition server (host, port, protocol) used by SessionThread
// and the url of the region lookup used by RemoteFetcher. Filled from the remote configuration.
//

public final class SessionConfig {
    public String id;
    public String host;
    public int port;
    public String protocol;
    public String url;
}
