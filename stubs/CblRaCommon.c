/* Stand-in for the native core: empty library, only loaded. */
