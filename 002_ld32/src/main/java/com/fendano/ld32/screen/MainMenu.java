/*
 * Main menu with six buttons for singleplayer, level editor, hosting, joining, about and exit.
 * Each press is handled on a new thread. The two lobby buttons ask for an ip:port, create a host
 * or client multiplayer object, store the address on LD32 and open a lobby whose parent is this
 * menu.
 */
package com.fendano.ld32.screen;

import com.fendano.core.Core;
import com.fendano.core.gui.Component;
import com.fendano.ld32.LD32;
import com.fendano.ld32.LevelEditSelect;
import com.fendano.ld32.LevelPlaySelect;
import com.fendano.ld32.mp.ClientMultiplayer;
import com.fendano.ld32.mp.HostMultiplayer;

import java.net.InetAddress;

public class MainMenu extends BaseScreen {

	public MainMenu() {
		super(null);
		setButtons(new String[]{"Singleplayer","Level Editor","Create Lobby","Join Lobby","About","Exit"});
		setTitle("Main Menu");
	}

	@Override
	public void onActivate(Component comp, String id) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(id.equals("b0")){
					Core.setScreen(new LevelPlaySelect(MainMenu.this));
				}
				
				if(id.equals("b1")){
					Core.setScreen(new LevelEditSelect(MainMenu.this));
				}
				
				if(id.equals("b2")){
					try {
						// A null answer leaves the menu as it is; the suggested default is this
						// machine's address with port 6667.
						String connect = LD32.getText("Ip:Port to listen for: ", "Host Lobby", InetAddress.getLocalHost().getHostAddress() + ":6667");
						if(connect != null){
							LD32.mp = new HostMultiplayer();
							LD32.ip = connect.split(":")[0];
							LD32.port = port(connect);
							Core.setScreen(new MPLobbyScreen(MainMenu.this));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(id.equals("b3")){
					try {
						String connect = LD32.getText("Ip:Port to connect to: ", "Join Lobby", InetAddress.getLocalHost().getHostAddress() + ":6667");
						if(connect != null){
							LD32.mp = new ClientMultiplayer();
							LD32.ip = connect.split(":")[0];
							LD32.port = port(connect);
							Core.setScreen(new MPLobbyScreen(MainMenu.this));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(id.equals("b4")){
					Core.setScreen(new AboutScreen(MainMenu.this));
				}
				
				if(id.equals("b5")){
					Core.exit();
				}
			}
		}).start();
		
	}

	private int port(String connect) {
		try{
			return Integer.parseInt(connect.split(":")[1]);
		}catch(Exception e){
		}
		return 6667;
	}
	
}
