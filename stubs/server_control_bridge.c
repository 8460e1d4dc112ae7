/* Stand-in for the native core: empty library, only loaded; the server bridge functions live in client_control_bridge.c. */
