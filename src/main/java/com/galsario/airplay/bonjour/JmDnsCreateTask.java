/*
 * Creates the owner's JmDNS instance on a worker thread, bound to owner.address, while holding the
 * owner's monitor. notifyAll in finally wakes the waiting ensureJmDns even when creation fails and
 * jmDns stays null.
 */
package com.galsario.airplay.bonjour;

import java.io.IOException;

import javax.jmdns.JmDNS;

class JmDnsCreateTask implements Runnable {
    final BonjourImplJmDns owner;

    JmDnsCreateTask(BonjourImplJmDns owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (owner) {
            try {
                owner.jmDns = JmDNS.create(owner.address);
            } catch (IOException e) {
                BonjourImplJmDns.LOG.warn("Create JmDNS failed", e);
            }
            finally {
                owner.notifyAll();
            }
        }
    }
}
