/*
 * Three result states with no fields or behaviour of their own.
 */
package com.solleria.greenhouse.mqttservice;

enum Status {

	OK,

	ERROR,

	NO_RESULT
}
