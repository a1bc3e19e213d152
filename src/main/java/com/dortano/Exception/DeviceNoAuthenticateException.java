package com.dortano.Exception;

/**
 * 设备未授权异常
 *
 */
public class DeviceNoAuthenticateException extends ExceptionInInitializerError {
}
