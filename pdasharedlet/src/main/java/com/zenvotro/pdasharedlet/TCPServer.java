/*
 * Listens on Config's PDA_PORT and starts one daemon SocketHandler per accepted connection. Every
 * handler shares the same adaptor.
 */
package com.zenvotro.pdasharedlet;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TCPServer accepts the PDA clients on the port of Config and gives each a SocketHandler.
 */
public class TCPServer extends Thread implements Config
{
    private PAdaptor pa;

    public TCPServer(PAdaptor pa)
    {
        this.pa = pa;
        setDaemon(true);
    }

    public void run()
    {
        try {
            ServerSocket server = new ServerSocket();
            // Address reuse must be set before bind. This lets the port be bound again soon after
            // an earlier server closed it.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(PDA_PORT));
            System.out.println("[PDA-ADAPTOR] waiting for PDA clients on port " + PDA_PORT);
            // This loop runs until accept or bind throws, and then the server stops for good.
            while (true) {
                Socket client = server.accept();
                new SocketHandler(client, pa).start();
            }
        } catch (IOException e) {
            System.out.println("[PDA-ADAPTOR] ERROR: TCP server stopped: " + e);
        }
    }
}
