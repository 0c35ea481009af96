/*
 * Keeps the MainService given at creation in a final field, which bound callers read to reach the
 * service.
 */
package com.jallaren.antivirus.services;

import android.os.Binder;

/**
 * What MainService returns to a component of the app that binds to it.
 */
class ServiceBinder extends Binder {
    final MainService service;

    ServiceBinder(MainService mainservice) {
        super();
        this.service = mainservice;
    }
}
