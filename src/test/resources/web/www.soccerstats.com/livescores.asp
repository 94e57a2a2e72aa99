<table id="livescores">
<tr><td>HT</td><td>Benfica</td><td>0 - 0</td><td>Porto</td></tr>
<tr><td>45'</td><td>Braga</td><td>0 - 0</td><td>Chaves</td></tr>
<tr><td>HT</td><td>Arouca</td><td>1 - 0</td><td>Boavista</td></tr>
<tr><td>80'</td><td>Vizela</td><td>0 - 0</td><td>Estoril</td></tr>
</table>
