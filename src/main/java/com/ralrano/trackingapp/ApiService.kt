package com.ralrano.trackingapp

interface ApiService {
}
