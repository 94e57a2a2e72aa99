/*
 * Sends text messages to a Telegram chat through the Bot API. Spring builds the component, and its
 * constructor copies the configured base URL, bot token and chat id into static fields. The static
 * sendToTelegram therefore works only after that bean exists; before that the fields are null and
 * the request URL reads "null/botnull/sendMessage". One HTTP client is shared by every call.
 */
package com.api.BetStrat.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TelegramBotNotifications {

	private static final Logger LOGGER = LoggerFactory.getLogger(TelegramBotNotifications.class);
	/**
	 * Shared by every call; each call closes only its own response, and the client stays open for
	 * the next message.
	 */
	private static final CloseableHttpClient httpClient = HttpClients.createDefault();

	private static String apiUrl;
	private static String botToken;
	private static String chatId;

	public TelegramBotNotifications(@Value("${telegram.api-url}") String apiUrl,
			@Value("${telegram.bot-token}") String botToken, @Value("${telegram.chat-id}") String chatId) {
		TelegramBotNotifications.apiUrl = apiUrl;
		TelegramBotNotifications.botToken = botToken;
		TelegramBotNotifications.chatId = chatId;
	}

	// Posts the message to the configured chat through the Bot API's sendMessage.
	public static void sendToTelegram(String message) {
		HttpPost request = new HttpPost(apiUrl + "/bot" + botToken + "/sendMessage");
		// Form-encoded in UTF-8, so accents and emoji in the message reach Telegram intact as the
		// text parameter.
		request.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("chat_id", chatId),
				new BasicNameValuePair("text", message)), StandardCharsets.UTF_8));

		// Failure to reach the server is only logged, never thrown, so callers carry on; a non-2xx
		// reply is logged at info like a success.
		try (CloseableHttpResponse response = httpClient.execute(request)) {
			LOGGER.info("Response from Telegram: " + response.getStatusLine().toString());
		} catch (IOException e) {
			LOGGER.error("Telegram message not sent: " + e.getMessage());
		}
	}

}
