package com.syrero.bazaar.util;

import com.syrero.bazaar.Bazaar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

/**
 * Static console and file logging helpers. The plugin reference is taken once when the class first
 * loads, so it holds whatever Bazaar.instance() returned at that moment.
 */
public class Logging {

    private static Bazaar plugin = Bazaar.instance();

    /**
     * Log Debug messages to the console
     *
     * @param className The class that is performing the log
     * @param functionName The function that is performing the log
     * @param message The message to output to the console.
     */
    public static void debug(String className, String functionName, String message){
        // Only display if debug logging is enabled in the config file.
        if (plugin == null || plugin.config() == null) { return; }
        // The config is consulted on every call, so toggling or reloading debug logging takes
        // effect immediately.
        if (plugin.config().debugLog()){
            ConsoleCommandSender consoleCommandSender = plugin.getServer().getConsoleSender();
            consoleCommandSender.sendMessage( ChatColor.LIGHT_PURPLE + "[" + "Bazaar" + ".Debug]" + ChatColor.AQUA + "[" + className + "." + functionName + "] " + ChatColor.WHITE + Locale.colorToString(message));
            // Check if we should log to a file as well
            if (plugin.config().debugLogToFile()) {
                debugToFile("[" + className + "." + functionName + "] " + message);
            }
        }
    }


    /**
     * Appends one timestamped line per call to bazaar_debug.log in the data folder. Nothing here
     * trims the file.
     */
    private static void debugToFile(String message) {
        try {
            File dataFolder = plugin.getDataFolder();
            if (!dataFolder.exists()) {
                boolean res = dataFolder.mkdir();
                if (!res) {
                    Logging.log("Debug.logToFile", "Error getting data folder");
                }
            }

            File saveTo = new File(plugin.getDataFolder(), "bazaar_debug.log");
            if (!saveTo.exists()) {
                if (!saveTo.createNewFile()) {
                    Logging.dev("Logging", "debugToFile(String)", "Unexpected Error saving file: " + saveTo.getName());
                }
            }

            FileWriter fw = new FileWriter(saveTo, true);
            PrintWriter pw = new PrintWriter(fw);

            // A fresh SimpleDateFormat on each call means no formatter instance is shared between
            // threads. Timestamps use the server's default time zone.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            pw.println(timeStamp + " - " + message);
            pw.flush();
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Log Development Messages to the console for developers of the plugin
     *
     * These messages will only display if debug mode is set to true, and the public MOTD (as
     * seen in the server list) is set to a specific value.
     *
     * @param className The class that is performing the log
     * @param functionName The function that is performing the log
     * @param message The message to output to the console.
     */
    public static void dev(String className, String functionName, String message) {
        if (plugin.config() == null) { return; }
        if (plugin.config().debugLog()){
            // Only show if we are on a test server
            if (Bukkit.getMotd().equalsIgnoreCase("com.syrero.testbed")){
                ConsoleCommandSender consoleCommandSender = plugin.getServer().getConsoleSender();
                consoleCommandSender.sendMessage( "!!! > " + ChatColor.RED + "[" + "Bazaar" + ".Dev]" + ChatColor.BLUE + "[" + className + "." + functionName + "] " + ChatColor.WHITE + Locale.colorToString(message));
            }
        }
    }

    /**
     * Log Errors to the console
     * @param errorCode Error which was experienced which makes it easier for admins to find this error in the logs
     * @param className The class that is performing the log
     * @param functionName The function that is performing the log
     * @param message The message to output to the console.
     */
    public static void error(String errorCode, String className, String functionName, String message){
        // Always display errors... No exceptions
        ConsoleCommandSender consoleCommandSender = plugin.getServer().getConsoleSender();
        // Unlike the other methods, the message is sent without Locale.colorToString. The error
        // code appears only in the file line, and that line is written regardless of debug
        // settings.
        consoleCommandSender.sendMessage( ChatColor.RED + "[" + "Bazaar" + ".Error]" + ChatColor.GRAY + "[" + className + "." + functionName + "] " + ChatColor.WHITE + message);
        errorToFile(errorCode, message);
    }

    private static void errorToFile(String errorCode, String message) {
        try {
            File dataFolder = plugin.getDataFolder();
            if (!dataFolder.exists()) {
                boolean res = dataFolder.mkdir();
                if (!res) {
                    Logging.log("Error.logToFile", "Error getting data folder");
                }
            }

            File saveTo = new File(plugin.getDataFolder(), "bazaar_error.log");
            if (!saveTo.exists() && !saveTo.createNewFile()) {
                Logging.dev("Logging", "errorToFile(String)", "Unexpected Error saving file: " + saveTo.getName());
            }

            FileWriter fw = new FileWriter(saveTo, true);
            PrintWriter pw = new PrintWriter(fw);

            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            pw.println(timeStamp + " - " + errorCode + " - " + message);
            pw.flush();
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Log generic messages to the console
     *
     * @param function The player or Function that is performing the log
     * @param message The message to output to the console.
     */
    public static void log(String function, String message){
        // Always display log messages... No exceptions
        ConsoleCommandSender ccsLog = plugin.getServer().getConsoleSender();
        ccsLog.sendMessage( ChatColor.DARK_PURPLE + "[" + "Bazaar" + "]" + ChatColor.GOLD + "[" + function + "] " + ChatColor.WHITE + Locale.colorToString(message));
    }

}
