package com.talteto.findmyworker

import com.google.firebase.FirebaseApp

class FindMyWorkerApp : Hilt_FindMyWorkerApp() {

    override fun onCreate() {
        super.onCreate()
        // What Firebase's init provider does; there is no manifest merger to bring the provider in.
        FirebaseApp.initializeApp(this)
    }
}
