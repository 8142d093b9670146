package com.fendadex.think.mainpage.login.repository;

/**
 * Data source of the login screen; LoginViewModel holds one and sends its requests through ApiService itself.
 */
public class LoginRepository {
}
