@echo off
rem MM3-WebAssistant - Proxy Offline Browser
rem Java to use (version 1.4 or higher), e.g. set JAVA=C:\Program Files\Java\bin\java.exe
set JAVA=java

rem the update and the start work in the installation folder
cd /d "%~dp0"
"%JAVA%" -jar MM3-WebAssistant.jar %*
